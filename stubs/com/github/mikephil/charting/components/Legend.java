// Stand-in for MPAndroidChart's Legend. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.components;

/**
 * The chart's legend; this stand-in draws none.
 */
public class Legend extends ComponentBase {
}
