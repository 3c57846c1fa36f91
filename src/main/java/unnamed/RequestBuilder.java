/*
 * Wraps a Ktor HttpRequestBuilder and exposes its URL builder as a field, so callers set the
 * method and URL parts directly on the wrapped request.
 */
package unnamed;

import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.http.HttpMethod;
import io.ktor.http.URLBuilder;

public class RequestBuilder {
    public final HttpRequestBuilder request = new HttpRequestBuilder();
    /**
     * Taken from the request once at construction; edits made through this field change the URL of
     * the wrapped request.
     */
    public final URLBuilder url = request.getUrl();

    public void setMethod(HttpMethod method) {
        request.setMethod(method);
    }

    public SchemaSource getSchemaSource() {
        return null;
    }

    public Metadata getMetadata() {
        return null;
    }

    public Options getOptions() {
        return null;
    }

    public ExecutionContext getCoroutineContext() {
        return null;
    }

    public TypeInfo getByteString() {
        return null;
    }

    public Codec getLeftCodec() {
        return null;
    }

    public Codec getRightCodec() {
        return null;
    }

    public DataSource getSource() {
        return null;
    }
}
