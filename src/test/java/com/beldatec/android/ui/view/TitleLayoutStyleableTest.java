package com.beldatec.android.ui.view;

import static org.junit.Assert.assertEquals;

import com.beldatec.R;

import org.junit.Test;

/**
 * TitleLayout reads its attributes by numeric index, so each index it uses must be the position
 * aapt gave the matching attribute in R.styleable.TitleLayout.
 */
public class TitleLayoutStyleableTest {

    @Test
    public void indexesReadByTitleLayoutMatchItsAttributes() {
        assertEquals(14, R.styleable.TitleLayout.length);
        // icons: getDrawable(0), (1), (8), (9)
        assertEquals(0, R.styleable.TitleLayout_tl_leftImgOne);
        assertEquals(1, R.styleable.TitleLayout_tl_leftImgTwo);
        assertEquals(8, R.styleable.TitleLayout_tl_rightImgOne);
        assertEquals(9, R.styleable.TitleLayout_tl_rightImgTwo);
        // texts: getString(2), (4), (6), (10), (12)
        assertEquals(2, R.styleable.TitleLayout_tl_leftOneText);
        assertEquals(4, R.styleable.TitleLayout_tl_leftTwoText);
        assertEquals(6, R.styleable.TitleLayout_tl_middleText);
        assertEquals(10, R.styleable.TitleLayout_tl_rightOneText);
        assertEquals(12, R.styleable.TitleLayout_tl_rightTwoText);
        // colours: getColor(3), (5), (7), (11), (13)
        assertEquals(3, R.styleable.TitleLayout_tl_leftOneTextColor);
        assertEquals(5, R.styleable.TitleLayout_tl_leftTwoTextColor);
        assertEquals(7, R.styleable.TitleLayout_tl_middleTextColor);
        assertEquals(11, R.styleable.TitleLayout_tl_rightOneTextColor);
        assertEquals(13, R.styleable.TitleLayout_tl_rightTwoTextColor);
    }
}
