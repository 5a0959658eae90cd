package com.ixlera.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for json field which is required to map object to json
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IxleraJsonField {
  /**
   * JSON key used for the annotated field; runtime retention lets reflection read it.
   */
  String fieldName();

}
