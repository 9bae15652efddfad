// Stand-in for the B2B add-on's class: a content part of a document.
package com.wm.app.tn.doc;

public class BizDocContentPart
{
    private final String partName;
    private String mimeType;
    private byte[] bytes;

    public BizDocContentPart(String partName, String mimeType, byte[] bytes)
    {
        this.partName = partName;
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    public String getPartName()
    {
        return partName;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
