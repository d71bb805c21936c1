// Stand-in of the platform's basedata property (kd.bos) for running the plugins here.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {

    public BasedataProp(String name) {
        super(name);
    }
}
