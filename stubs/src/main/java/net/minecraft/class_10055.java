// Stand-in for Minecraft's PlayerEntityRenderState (intermediary class_10055): skin and skin layers.
package net.minecraft;

public class class_10055 extends class_10034 {
    public class_8685 field_53520 = class_1068.method_62620();
    public boolean field_53530;
    public boolean field_53531;
    public boolean field_53532;
    public boolean field_53542;
    public boolean field_53543;
    public boolean field_53544;
    public boolean field_53545;
    public boolean field_53546;
    public boolean field_62758;
}
