package com.renletro.framework.freemarker;

import freemarker.template.TemplateMethodModel;

/**
 * 字符串处理函数 
 */
public final class StringTemplateMethod  implements TemplateMethodModel{
 
}
