package Elvetec.Fight;

/**
 * Animation definition; data holds entries of four bytes each.
 */
class Frame {
    public byte kind;
    public byte speed;
    public byte limit;
    public byte offsetX;
    public byte offsetY;
    /**
     * In every Frame that MainClass builds, the length is kind × 4.
     */
    public byte[] data;
}
