/*
 * Small working replacement for the Titanic text library (not served by a registry here): a
 * TextView whose text is lit by a band that sweeps across it.
 */
package com.romainpiel.titanic.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitanicTextView extends TextView {

    public interface AnimationSetupCallback {
        void onSetupAnimation(TitanicTextView titanicTextView);
    }

    private AnimationSetupCallback animationSetupCallback;
    private final Matrix shaderMatrix = new Matrix();

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationSetupCallback(AnimationSetupCallback animationSetupCallback) {
        this.animationSetupCallback = animationSetupCallback;
    }

    AnimationSetupCallback getAnimationSetupCallback() {
        return animationSetupCallback;
    }

    /** Moves the lit band to x, in pixels from the left edge. */
    public void setMaskX(float maskX) {
        if (getPaint().getShader() == null) {
            int color = getCurrentTextColor();
            getPaint().setShader(new LinearGradient(0, 0, Math.max(getWidth(), 1) / 3f, 0,
                    new int[] { color, Color.WHITE, color }, null, Shader.TileMode.CLAMP));
        }
        shaderMatrix.setTranslate(maskX, 0);
        getPaint().getShader().setLocalMatrix(shaderMatrix);
        invalidate();
    }
}
