package com.renletro.framework.freemarker;

import freemarker.template.TemplateMethodModel;

/**
 * 数学相关函数 
 */
public final class NumberTemplateMethod  implements TemplateMethodModel{
 
}
