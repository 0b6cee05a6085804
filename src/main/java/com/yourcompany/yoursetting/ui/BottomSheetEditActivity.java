/*
 * Edit activity with no members of its own; all behavior comes from AbstractPluginActivity.
 */
package com.yourcompany.yoursetting.ui;

public final class BottomSheetEditActivity extends AbstractPluginActivity
{
}
