// Stand-in for the IPP designer's panel (the device a project configures).
package com.zennotec.ipp.core.objects;

public interface IPanel extends IObject {
}
