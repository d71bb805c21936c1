// Stand-in of the platform's attachment field control (kd.bos) for running the plugins here.
package kd.bos.form.field;

public class AttachmentEdit extends FieldEdit {
    public AttachmentModel getAttachmentModel() {
        return new AttachmentModel();
    }

    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view.getModel();
    }
}
