package com.ai.yunxiao.util;

/**
 * The same dialogs under the name the Yxb screens use: its Builder is
 * {@link com.valvalio.QHwoyx.view.CustomDialog.Builder}.
 */
public class CustomDialog extends com.valvalio.QHwoyx.view.CustomDialog {
}
