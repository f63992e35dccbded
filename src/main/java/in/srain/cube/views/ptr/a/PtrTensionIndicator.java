package in.srain.cube.views.ptr.a;

/**
 * This applies a curved pull on top of PtrIndicator. The maximum f is 4/5 of the height, and both g() and w()
 * return f, so d(int) has no effect here.
 */
public class PtrTensionIndicator extends PtrIndicator {
	private float c = 0.5f;
	private float d;
	private float g;
	private float f = 0;

	private float i = -1;
	private int h;

	private float e;

	@Override
	public void a(float x, float y) {
		super.a(x, y);
		// d and e record the finger y and the offset at press. Pull is measured from them, so a
		// new drag continues from the current offset.
		this.d = y;
		e = k();
	}

	@Override
	public void c() {
		super.c();

		// On release, h and i keep the offset and the ratio. z() then scales that ratio by k()/h
		// while the offset changes.
		h = k();
		i = g;
	}

	@Override
	public void d() {
		h = k();
		i = z();
	}

	@Override
	public void c(int height) {
		super.c(height);
		f = height * 4f / 5f; //这里可以接着调整下拉最大可达高度
	}

	@Override
	protected void a(float x, float y, float dx, float dy) {
		//NOTE: 下拉动画用一条抛物线来处理
		if (y < d) {
			super.a(x, y, dx, dy);
			return;
		}
		// For example, h = 250 gives f = 200. A 300px drag from offset 0 gives a pullHeight of 150
		// and a ratio of 0.75.
		float pullHeight = (y - d) * c + e;
		float ratio = pullHeight / f;
		if (ratio < 0) {
			c(dx, 0);
			return;
		}
		g = ratio;
		float scale = Math.abs(ratio);
		scale = Math.min(1, scale);
		// Beyond f, x_ is clamped to [0,2], and y_ = x_/4 - (x_/4)^2 peaks at 0.25. The offset
		// therefore never exceeds 1.25f, which is 250 for f = 200.
		float x_ = Math.max(0, Math.min(pullHeight - f, f * 2) / f);
		float y_ = (float) ((x_ / 4) - Math.pow(x_ / 4, 2));
		int curvedOffset = (int) (y_ * 2 * f / 2 + scale * f);
		// The y value is stored as the difference from the current offset.
		c(x, curvedOffset - k());
	}

	private float c(float pullHeight) {
		float ratio = pullHeight / f;
		g = ratio;
		float scale = Math.abs(ratio);
		scale = Math.min(1, scale);
		float x_ = Math.max(0, Math.min(pullHeight - f, f * 2) / f);
		float y_ = (float) ((x_ / 4) - Math.pow(x_ / 4, 2));
		float ratioOffset = y_ * 2 * f / 2;
		int curvedOffset = (int) (scale * f + ratioOffset);
		return 0;
	}

	@Override
	public int w() {
		return g();
	}

	@Override
	public int g() {
		return (int) (f);
	}

	/**
	 * 当前下拉比例
	 */
	public float z() {
		// While pressed, this returns g. Before any release, i is -1 and the ratio is k()/w().
		return a() ? g : (i <= 0) ?
				(1f * k() / w()) : (i * k() / h);
	}

}
