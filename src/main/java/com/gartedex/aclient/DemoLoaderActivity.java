/*
 * Declares an activity with no members beyond those of AbstractActivity.
 */
package com.gartedex.aclient;

public class DemoLoaderActivity extends AbstractActivity {
}
