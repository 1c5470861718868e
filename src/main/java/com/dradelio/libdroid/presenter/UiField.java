/*
 * Runtime-retained field marker that UiFieldBinder reads through reflection to bind views.
 */
package com.dradelio.libdroid.presenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UiField {

}
