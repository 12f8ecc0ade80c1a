package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's view, which a host opens with a show parameter: it holds its controls by key and
 * keeps the forms it is asked to show.
 */
public class PlainFormView implements IFormView {

    private final FormShowParameter parameter;
    private final Map<String, Object> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public PlainFormView(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }
}
