package cn.selnorex.pedometer.UI;

public class Point {
	public int px, py;

	public Point() {
	}

	public Point(int px, int py) {
		this.px = px;
		this.py = py;
	}
}
