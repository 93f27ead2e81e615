package app.template;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.List;

import com.renletro.framework.var.VariableFactory;

/**
 * Template method model var: var("$SCOPE.name") is the value of that variable (VariableFactory), null
 * when it is unknown.
 */
public final class TemplateMethod implements TemplateMethodModelEx {

    public TemplateMethod() {

    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object exec(List args) throws TemplateModelException {
        return VariableFactory.getInstance().getValue(((TemplateScalarModel) args.get(0)).getAsString());
    }
}
