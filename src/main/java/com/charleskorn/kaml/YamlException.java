/*
 * Base exception for YAML serialization errors, built through the protected no-argument
 * constructor, which passes a null message. getMessage and getCause are final and return null, so
 * subclasses cannot override them.
 */
package com.charleskorn.kaml;

import kotlinx.serialization.SerializationException;

import unnamed.ClassRefs;

public class YamlException extends SerializationException {
    @Override
    public final String toString() {
        ClassRefs.kotlinClass(getClass()).simpleName();
        throw null;
    }

    @Override
    public final Throwable getCause() {
        return null;
    }

    @Override
    public final String getMessage() {
        return null;
    }

    protected YamlException() {
        super((String) null);
    }
}
