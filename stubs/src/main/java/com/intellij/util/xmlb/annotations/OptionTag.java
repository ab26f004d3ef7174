// Stand-in for the host platform: a stored property, with the converter that writes it as text.
package com.intellij.util.xmlb.annotations;

import com.intellij.util.xmlb.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface OptionTag {
  @SuppressWarnings("rawtypes")
  Class<? extends Converter> converter() default Converter.class;
}
