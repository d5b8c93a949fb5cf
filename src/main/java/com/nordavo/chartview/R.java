package com.nordavo.chartview;

public final class R {
    public R() {
    }

    public static final class attr {
        public static final int bottomLabelHeight = 2130772224;
        public static final int gridLineColor = 2130772217;
        public static final int gridLineWidth = 2130772218;
        public static final int gridLinesHorizontal = 2130772219;
        public static final int gridLinesVertical = 2130772220;
        public static final int leftLabelWidth = 2130772221;
        public static final int rightLabelWidth = 2130772223;
        public static final int textStyle = 2130772216;
        public static final int topLabelHeight = 2130772222;
    }

    public static final class id {
        public static final int black = 2131296328;
        public static final int bold = 2131296329;
        public static final int condensed = 2131296330;
        public static final int italic = 2131296331;
        public static final int light = 2131296271;
        public static final int medium = 2131296332;
        public static final int normal = 2131296276;
        public static final int thin = 2131296333;
    }

    public static final class string {
        public static final int release_signature = 2131165247;
    }

    public static final class styleable {
        public static final int ChartView_bottomLabelHeight = 7;
        public static final int ChartView_gridLineColor = 0;
        public static final int ChartView_gridLineWidth = 1;
        public static final int ChartView_gridLinesHorizontal = 2;
        public static final int ChartView_gridLinesVertical = 3;
        public static final int ChartView_leftLabelWidth = 4;
        public static final int ChartView_rightLabelWidth = 6;
        public static final int ChartView_topLabelHeight = 5;
        public static final int[] ChartView = new int[]{R.attr.gridLineColor, R.attr.gridLineWidth, R.attr.gridLinesHorizontal, R.attr.gridLinesVertical, R.attr.leftLabelWidth, R.attr.topLabelHeight, R.attr.rightLabelWidth, R.attr.bottomLabelHeight};
        public static final int TextView_textStyle = 0;
        public static final int[] TextView = new int[]{R.attr.textStyle};
    }
}
