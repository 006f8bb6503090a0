/*
 * A node's size is the amount it still holds: allocate moves up to that amount into a new child,
 * so allocation and splitting leave the root's sumSize unchanged. The split methods hand all of it
 * to new children, with the rounding remainder going to the first child.
 */
package nax.naxan.naxReader.logic;

import java.util.ArrayList;

/**
 * Tree of size allocations: a node hands parts of its size to child nodes
 * and keeps track of how much of the size is consumed.
 */
final class SizeNode {
	private SizeNode		parent;
	private ArrayList<SizeNode>	children = new ArrayList<SizeNode>();
	public int    size;
	public SizeNode root() {
		SizeNode r = this;
		while (r.parent != null) {
			r = r.parent;
		}
		return r;
	}
	public ArrayList<SizeNode> splitEvenly(int n) {
		int leftOver = this.size;
		ArrayList<SizeNode> allocs = new ArrayList<SizeNode>();
		// Example: size 10 with n 3 gives 3, 3, 3, and the remainder 1 goes to the first child,
		// giving 4, 3, 3. n must be at least 1.
		int each = this.size / n;
		for (int i = 0; i < n; i++) {
			allocs.add(this.allocate(each));
		}
		for (SizeNode allocated : allocs) {
			leftOver -= allocated.size;
		}
		SizeNode first = allocs.get(0);
		first.size += leftOver;
		this.size = 0;
		return allocs;
	}
	public ArrayList<SizeNode> splitWeighted(int... weights) {
		int totalWeight = 0;
		for (int w : weights) {
			totalWeight += w;
		}
		int leftOver = this.size;
		ArrayList<SizeNode> allocs = new ArrayList<SizeNode>();
		for (int w : weights) {
			// leftOver is still the full size here. Size 10 with weights 1 and 2 gives 3 and 6,
			// and the first then becomes 4. The weights must not sum to 0.
			allocs.add(this.allocate(w * leftOver / totalWeight));
		}
		for (SizeNode allocated : allocs) {
			leftOver -= allocated.size;
		}
		SizeNode first = allocs.get(0);
		first.size += leftOver;
		this.size = 0;
		return allocs;
	}
	public SizeNode allocate(int requestedAmount) {
		SizeNode child = new SizeNode();
		child.parent = this;
		synchronized (children) {
			this.children.add(child);
		}
		child.consumed = 0;
		if (this.size < requestedAmount) {
			child.size = this.size;
			this.size = 0;
		} else {
			child.size = requestedAmount;
			this.size -= requestedAmount;
		}
		return child;
	}
	public int sumConsumed() {
		int r = this.consumed;
		synchronized (children) {
			for (SizeNode x : this.children) {
				r += x.sumConsumed();
			}
		}
		return r;
	}
	public int sumSize() {
		int r = this.size;
		synchronized (children) {
			for (SizeNode x : this.children) {
				r += x.sumSize();
			}
		}
		return r;
	}
	private int consumed;
	public void accumulateConsumed(int howManyWorkers) {
		// Size 10 with 3 workers adds 3 per call: 3, 6, 9, then capped at 10.
		this.consumed += this.size * 1 / howManyWorkers;
		consumed = Math.min(consumed, size);
	}
	public void markAllConsumed() {
		this.consumed = this.size;
	}
}
