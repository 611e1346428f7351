package com.welbebex.isub;

/**
 * The look of a TemplateView. The callers build it with the defaults only.
 */
public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
