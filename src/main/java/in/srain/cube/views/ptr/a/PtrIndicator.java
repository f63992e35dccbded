package in.srain.cube.views.ptr.a;

import android.graphics.PointF;

/**
 * This tracks the pull offset: f is the current value and g the previous one. The threshold b
 * equals j times the height h, and is recomputed whenever h or j changes.
 */
public class PtrIndicator {

    public final static int a = 0;
    protected int b = 0;
    private PointF c = new PointF();
    private float e;
    private float d;
    private int f = 0;
    private int g = 0;
    private int i = 0;
    private int h;
    private float j = 1.2f;
    private float k = 1.7f;
    //是否在屏幕点击拖动的状态
    private boolean l = false;
    private int m = -1;
    private int n = 0;

    public PtrIndicator() {

    }

    public boolean a() {
        return l;
    }

    public float b() {
        return k;
    }

    public void a(float resistance) {
        this.k = resistance;
    }

    public void c() {
        l = false;
    }

    public void d() {
        n = f;
    }

    public boolean e() {
        return f >= n;
    }

    protected void a(float x, float y, float dx, float dy) {
        // Vertical movement is divided by the resistance k. With k = 1.7, a 170px drag moves the
        // offset by 100px.
        c(dx, dy / k);
    }

    public void b(float ratio) {
        j = ratio;
        // The result is truncated: h = 200 and ratio 1.2 give 240.
        b = (int) (h * ratio);
    }

    public float f() {
        return j;
    }

    public int g() {
        return b;
    }

    public void a(int offset) {
        j = offset * 1.0f / h;
        b = offset;
    }

    public void a(float x, float y) {
        l = true;
        // i keeps the offset at press, so r() reports whether the offset changed since then.
        i = f;
        c.set(x, y);
    }

    public final void b(float x, float y) {
        float offsetX = x - c.x;
        float offsetY = y - c.y;
        a(x, y, offsetX, offsetY);
        // The last point is updated after each move, so dx and dy are per-event deltas rather than
        // distances from the press.
        c.set(x, y);
    }

    protected void c(float currentPosX, float currentPosY) {
        d = currentPosX;
        e = currentPosY;
    }

    public float h() {
        return d;
    }

    public float i() {
        return e;
    }

    public int j() {
        return g;
    }

    public int k() {
        return f;
    }

    public final void b(int currentPos) {
        // The previous value is saved before the overwrite, and the hook then receives both the
        // new and the old offset.
        this.g = this.f;
        this.f = currentPos;
        a(currentPos, this.g);
    }

    protected void a(int currentPos, int lastPos) {

    }

    public int l() {
        return h;
    }

    public void c(int height) {
        h = height;
        m();
    }

    protected void m() {
        b = (int) (j * h);
    }

    /**
     * Only the offsets and the height are copied. Ratio, resistance and threshold b are left
     * unchanged.
     */
    public void a(PtrIndicator ptrSlider) {
        f = ptrSlider.f;
        g = ptrSlider.g;
        h = ptrSlider.h;
    }

    public boolean n() {
        return f > a;
    }

    public boolean f(int l) {
        return l < 0;
    }

    public boolean o() {
        return g == a && n();
    }

    public boolean p() {
        return g != a && s();
    }

    public boolean q() {
        return f >= g();
    }

    public boolean r() {
        return f != i;
    }

    public boolean s() {
        return f == a;
    }

    public boolean t() {
        // This is true only on the single update that crosses the threshold upward.
        return g < g() && f >= g();
    }

    public boolean u() {
        return g < h && f >= h;
    }

    public boolean v() {
        return f > w();
    }

    public void d(int offset) {
        m = offset;
    }

    /**
     * Passing a negative value to d(int) restores the header-height default.
     */
    public int w() {
    	// 刷新的时候保持顶部的高度，有自定义的定义，如果没定义的话，按正常headerView的高度来
        return (m >= 0) ? m : h;
    }

    public boolean e(int offset) {
        return f == offset;
    }

    public float x() {
        // A zero height returns 0 instead of dividing. For example, g = 150 and h = 200 give 0.75.
        return h == 0 ? 0 : g * 1.0f / h;

    }

    public float y() {
        return h == 0 ? 0 : f * 1.0f / h;
    }
}
