// Stand-in of the platform's admin-division property (kd.bos.entity.property) for running the plugins here.
package kd.bos.entity.property;

public class AdminDivisionProp {
}
