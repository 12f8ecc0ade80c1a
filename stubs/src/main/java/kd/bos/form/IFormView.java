package kd.bos.form;

/**
 * Stand-in for the platform's form view.
 */
public interface IFormView {

    void showForm(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    <T> T getControl(String key);
}
