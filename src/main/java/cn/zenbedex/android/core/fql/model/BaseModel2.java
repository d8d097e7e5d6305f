/*
 * Base type for models that can give a JSON string of themselves.
 */
package cn.zenbedex.android.core.fql.model;

public abstract class BaseModel2 {
    public abstract String toJson();
}
