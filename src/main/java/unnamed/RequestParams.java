/*
 * Holds request values as plain mutable fields, plus a helper that adds a named parameter to a
 * RequestBuilder's wrapped Ktor request.
 */
package unnamed;

import io.ktor.client.request.UtilsKt;

public final class RequestParams {
    public ExecutionContext context;
    public Metadata metadata;
    public Options options;
    public Codec leftCodec;
    public Codec rightCodec;
    public Object payload;
    public SchemaSource schemaSource;

    /**
     * Goes through Ktor's parameter utility, which adds the pair to the request URL's query
     * parameters and skips null values.
     */
    public static void parameter(RequestBuilder builder, String key, Object value) {
        UtilsKt.parameter(builder.request, key, value);
    }
}
