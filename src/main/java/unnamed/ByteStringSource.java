/*
 * RequestBuilder with two shapes, chosen by the kind byte. Kind 0 comes from RequestParams: it
 * copies the params fields and keeps the payload as a TypeInfo. Kind 1 wraps a ByteDataSource and
 * a raw byte array, and copies metadata, options, codecs, schema source and context from another
 * RequestBuilder. The getters return the stored fields. Kind changes only getByteString, which
 * decodes the bytes for kind 1, and the casts in getSchemaSource and getSource.
 */
package unnamed;

public final class ByteStringSource extends RequestBuilder {
    /**
     * 0 from the RequestParams constructor, 1 from the byte-array constructor; getByteString and
     * the casting getters depend on it.
     */
    public final byte kind;
    public final ExecutionContext context;
    public final SchemaSource schemaSource;
    public final Metadata metadata;
    public final Options options;
    public final Codec leftCodec;
    public final Codec rightCodec;
    public final DataSource source;
    /**
     * Holds a TypeInfo for kind 0 and a byte[] for kind 1; getByteString casts by kind, so the
     * payload type must match the kind.
     */
    public final Object payload;

    public ByteStringSource(ByteDataSource source, byte[] bytes, RequestBuilder other) {
        super();
        this.kind = 1;
        this.source = source;
        this.payload = bytes;
        // The other builder's values are read once here, so later changes to that builder are not
        // seen by this object.
        this.metadata = other.getMetadata();
        this.options = other.getOptions();
        this.leftCodec = other.getLeftCodec();
        this.rightCodec = other.getRightCodec();
        this.schemaSource = other.getSchemaSource();
        this.context = other.getCoroutineContext();
    }

    public ByteStringSource(DataSource source, RequestParams params) {
        super();
        this.kind = 0;
        this.source = source;
        this.context = params.context;
        this.metadata = params.metadata;
        this.options = params.options;
        this.leftCodec = params.leftCodec;
        this.rightCodec = params.rightCodec;
        Object obj = params.payload;
        TypeInfo typeInfo = null;
        // A null payload and a payload of any other type both end in the default below.
        if (obj instanceof TypeInfo) {
            typeInfo = (TypeInfo) obj;
        }
        if (typeInfo == null) {
            // getClass() only makes sure the companion is non-null before the default instance is
            // read.
            TypeInfo.companion.getClass();
            typeInfo = DefaultTypeInfo.instance;
        }
        this.payload = typeInfo;
        this.schemaSource = params.schemaSource;
    }

    @Override
    public final SchemaSource getSchemaSource() {
        byte b = this.kind;
        switch (b) {
            case 0:
                // For kind 0 the schema source must be a TypedSchemaSource, or this cast throws
                // ClassCastException; a null schema source passes the cast.
                return (TypedSchemaSource) this.schemaSource;
            default:
                return this.schemaSource;
        }
    }

    @Override
    public final Metadata getMetadata() {
        byte b = this.kind;
        return this.metadata;
    }

    @Override
    public final Options getOptions() {
        byte b = this.kind;
        switch (b) {
            case 0:
                return this.options;
            default:
                return this.options;
        }
    }

    @Override
    public final ExecutionContext getCoroutineContext() {
        byte b = this.kind;
        switch (b) {
            case 0:
                return this.context;
            default:
                return this.context;
        }
    }

    @Override
    public final TypeInfo getByteString() {
        byte b = this.kind;
        switch (b) {
            case 0:
                return (TypeInfo) this.payload;
            default:
                // Each call converts the stored bytes again through Internals.fromBytes; the
                // result is not cached.
                return Internals.fromBytes((byte[]) this.payload);
        }
    }

    @Override
    public final Codec getLeftCodec() {
        byte b = this.kind;
        switch (b) {
            case 0:
                return this.leftCodec;
            default:
                return this.leftCodec;
        }
    }

    @Override
    public final Codec getRightCodec() {
        byte b = this.kind;
        return this.rightCodec;
    }

    @Override
    public final DataSource getSource() {
        byte b = this.kind;
        DataSource source = this.source;
        switch (b) {
            case 0:
                break;
            default:
                // For kind 1 the cast only checks that the source is a ByteDataSource; the same
                // object is returned for both kinds.
                source = (ByteDataSource) source;
                break;
        }
        return source;
    }
}
