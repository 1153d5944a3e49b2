/*
 * Builds PropertyValuesHolder objects for a view's rotation, translationX and translationY
 * properties from a varargs list of float keyframe values, ready to hand to an ObjectAnimator.
 */
package com.telbeza.lonestar.helpers;

import android.animation.PropertyValuesHolder;

public class AnimationValues {

    public static PropertyValuesHolder createRotationValues(float... values) {
        return PropertyValuesHolder.ofFloat("rotation", values);
    }

    public static PropertyValuesHolder createTranslationXValues(float... values) {
        return PropertyValuesHolder.ofFloat("translationX", values);
    }

    public static PropertyValuesHolder createTranslationYValues(float... values) {
        return PropertyValuesHolder.ofFloat("translationY", values);
    }
}
