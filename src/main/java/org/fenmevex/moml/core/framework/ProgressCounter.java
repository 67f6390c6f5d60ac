/*
 * Counter state for script loops. advance is called once per pass: it counts the pass, moves value
 * by step and, when a label is set, assigns the new value to that script variable. canContinue
 * says whether the limits allow another pass.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;

/**
 * NaN turns off the matching limit, but float fields start at 0.0f. A counter whose maxCount is
 * left unset therefore stops at once, because count 0 >= 0.
 */
public final class ProgressCounter {
    public float startValue;
    public float limitValue;
    public float step;
    public float maxCount;
    public float value;
    public float count;
    public String label;

    public final void advance(CallContext context) {
        this.count += 1.0f;
        this.value += this.step;
        if (this.label != null) {
            // Executes an assignment such as "i=4.0", so the script variable always shows the
            // float value.
            ScriptEvaluator.execute(context, this.label + "=" + this.value);
        }
    }

    /**
     * With value 2, step 2 and limit 5, values go 4, then 6, and 6 > 5 stops the loop. A step of 0
     * never stops on the limit.
     */
    public final boolean canContinue() {
        if (!Float.isNaN(this.maxCount) && this.count >= this.maxCount) {
            return false;
        }
        if (!Float.isNaN(this.limitValue)) {
            if (this.step > 0.0f && this.value > this.limitValue) {
                return false;
            }
            if (this.step < 0.0f && this.value < this.limitValue) {
                return false;
            }
        }
        return true;
    }
}
