package apps.charge.battery;

/**
 * Attribute id arrays of the app's own custom views, declared in res/values/attrs_views.xml.
 */
public final class ViewAttrs {

    /** Styleable arrays, indexed in the order the attributes are declared. */
    public static final class Styleable {

        /**
         * GaugeView's attributes: clamped, scaleVisible, currentValue, minValue, maxValue,
         * startAngle, endAngle, segmentCount, ticksPerSegment.
         */
        public static final int[] GaugeView = R.styleable.GaugeView;
    }
}
