package com.renletro.framework.freemarker;

import freemarker.template.TemplateMethodModelEx;

/**
 * Final FreeMarker method model; this class body declares no members.
 */
public final class EnhancedTemplateMethod implements TemplateMethodModelEx {
}
