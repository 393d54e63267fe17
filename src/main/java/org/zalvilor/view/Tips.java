/*
 * Mutable holder for a label's text, color and size, which the constructor sets. It also has
 * public geometry fields (edges, position, width, height) that callers fill in and that start at
 * zero. toString lists every field for logging.
 */
package org.zalvilor.view;

public class Tips {
    public String mText;
    public float mLeft;
    public float mRight;
    public float mTop;
    public float mBottom;
    public float mX;
    public float mY;
    public int mW;
    public int mH;
    public int mTextColor;
    public float mTextSize;

    public Tips(String text, int textColor, float textSize){
        mText = text;
        mTextColor = textColor;
        mTextSize = textSize;
    }

    @Override
    public String toString() {
        return "Tips [mBottom=" + mBottom + ", mH=" + mH + ", mLeft=" + mLeft
                + ", mRight=" + mRight + ", mText=" + mText + ", mTextColor="
                + mTextColor + ", mTextSize=" + mTextSize + ", mTop=" + mTop
                + ", mW=" + mW + ", mX=" + mX + ", mY=" + mY + "]";
    }
}
