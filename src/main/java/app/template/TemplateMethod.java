package app.template;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Template method model. Every call to exec ends in UnsupportedOperationException.
 */
public final class TemplateMethod implements TemplateMethodModelEx {

    public TemplateMethod() {

    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object exec(List args) throws TemplateModelException {
        throw new UnsupportedOperationException();
    }
}
