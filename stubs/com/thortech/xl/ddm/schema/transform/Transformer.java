// Stand-in for com.thortech.xl.ddm.schema.transform.Transformer, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.schema.transform;

import org.w3c.dom.Document;

/** Changes an exported or imported document; each transformer names what it applies to. */
public abstract class Transformer {

    public abstract String getTransformerType();

    public abstract String getTransformerValue();

    public abstract Document transform(Document document) throws Exception;
}
