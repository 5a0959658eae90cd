/*
 * Fills fields of a concrete subclass from a JSON object by reflection. Each field that carries
 * IxleraJsonField is looked up in the JSON under the annotation's fieldName and assigned.
 * Primitive double and long fields are parsed from the value's string form; every other annotated
 * field receives the JSON value as it is. A failure on one field is printed as a warning and the
 * loop goes on with the next field.
 */
package com.ixlera.sdk.data;

import com.ixlera.sdk.IxleraJsonField;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple base class to fill object fields from json data.
 */
public abstract class IxleraObject {

    private static final String TAG = "IXLERA_OBJECT";

    /**
     * Method fill object param by json data.
     * By annotation IxleraJsonField you can descibe alias field name.
     * @param jsonObject
     */
    protected void createObjectFromJson(JSONObject jsonObject){
        // getDeclaredFields returns only fields declared on the runtime class itself, so annotated
        // fields inherited from a superclass are not filled.
        Field[] declaredFields = getClass().getDeclaredFields();

        for (Field field : declaredFields) {
            if(field.isAnnotationPresent(IxleraJsonField.class)){
                IxleraJsonField annotation = field.getAnnotation(IxleraJsonField.class);
                try{
                    field.setAccessible(true);
                    // Going through String.valueOf lets either a JSON number 3 or a JSON string
                    // "3.5" end up in a double field.
                    if(field.getType().getCanonicalName().equals("double")){
                        // jsonObject.get throws JSONException when the key is missing, and a
                        // NumberFormatException from parsing is an IllegalArgumentException.
                        // Either way the field keeps its previous value and a warning is printed.
                        field.set(this,  Double.parseDouble(String.valueOf(jsonObject.get(annotation.fieldName()))));
                    }
                    else if(field.getType().getCanonicalName().equals("long")){
                        field.set(this,  Long.parseLong(String.valueOf(jsonObject.get(annotation.fieldName()))));
                    }
                    else
                        field.set(this,  jsonObject.get(annotation.fieldName()));
                } catch (IllegalAccessException e) {
                    System.out.println("[WARN] "+ TAG+ ": " + e.getMessage() + " for field: " + field.getName());
                } catch (IllegalArgumentException e) {
                    System.out.println("[WARN] "+ TAG+ ": " + e.getMessage() + " for field: " + field.getName());
                } catch (JSONException e) {
                    System.out.println("[WARN] "+ TAG+ ": " + e.getMessage() + " for field: " + field.getName());
                }
            }
        }
    }
}
