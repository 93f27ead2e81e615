package com.renletro.framework.freemarker;

import freemarker.template.TemplateMethodModel;

/**
 * Final FreeMarker method model; this class body declares no members.
 */
public final class DateTemplateMethod implements TemplateMethodModel {
 
}
