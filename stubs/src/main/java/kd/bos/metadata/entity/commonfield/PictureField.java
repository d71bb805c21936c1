// Stand-in of the platform's field metadata (kd.bos.metadata.entity.commonfield) for running the plugins here.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class PictureField extends EntityItem<Object> {
}
