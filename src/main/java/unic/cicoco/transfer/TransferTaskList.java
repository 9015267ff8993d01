/*
 * Wraps a LinkedList of TransferTask objects and keeps a counter in step with it, so totals per
 * state can be read without scanning the list. Every add path counts the new tasks and attaches
 * the counter's listener to them. Every remove path uncounts the tasks and detaches the listener.
 * While a task stays in the list, its state changes move one unit between counts through that
 * listener. Iterators are wrapped so that additions, removals and replacements made through them
 * also update the counter.
 */
package unic.cicoco.transfer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import unic.cicoco.transfer.task.TransferTask;

/**
 * 用于保存TransferTask对象的容器，接口实现与List一致： 不同之处在于增加计数器
 * {@link TransferTaskStateCounter}，
 * 以便于从全局的角度直接了解各种状态的TransferTask对象的数量（对于Pending, Running,
 * Paused, Failed, Finished等状态 ），
 * TransferTaskList的内部实现基于LinkedList；在开放的添加/删除方法和插入方法中，
 * TransferTaskList会同步修改计数器
 *
 */
public class TransferTaskList implements List<TransferTask> {
	private List<TransferTask> linkedList = new LinkedList<TransferTask>();
	/**
	 * Owned by this list. Its listener is attached to each contained task and must be detached
	 * when a task leaves.
	 */
	private TransferTaskStateCounter counter = new TransferTaskStateCounter();

	/**
	 * 获取处于暂停状态的TransferTask对象总数
	 */
	public int pauseCount() {
		return counter.getPauseCount().intValue();
	}

	/**
	 * 获取处于Pending状态的TransferTask对象总数
	 */
	public int pendingCount() {
		return counter.getPendingCount().intValue();
	}

	/**
	 * 获取处于Failed状态的TransferTask对象总数
	 */
	public int failedCount() {
		return counter.getFailedCount().intValue();
	}

	/**
	 * 获取处于Finished状态的TransferTask对象总数
	 */
	public int finishedCount() {
		return counter.getFinishedCount().intValue();
	}

	/**
	 * 获取处于Running状态的TransferTask对象总数
	 */
	public int runningCount() {
		return counter.getRunningCount().intValue();
	}

	@Override
	public void add(int location, TransferTask object) {
		linkedList.add(location, object);
		// LinkedList.add(int, E) throws on a bad index, so the count is raised only after the
		// insert has happened.
		counter.incrementStateCount(object);
	}

	@Override
	public boolean add(TransferTask object) {
		boolean result = false;
		if (linkedList.add(object)) {
			counter.incrementStateCount(object);
			result = true;
		}
		return result;
	}

	@Override
	public boolean addAll(int location, Collection<? extends TransferTask> tasks) {
		boolean result = false;
		if (linkedList.addAll(location, tasks)) {
			// The whole collection is counted only when the list changed. A null element is logged
			// and skipped by the counter.
			counter.incrementStateCount(tasks);
			result = true;
		}
		return result;
	}

	@Override
	public boolean addAll(Collection<? extends TransferTask> collection) {
		boolean result = false;
		if (linkedList.addAll(collection)) {
			counter.incrementStateCount(collection);
			result = true;
		}
		return result;
	}

	@Override
	public void clear() {
		// Detaches the listener before emptying the list. Otherwise a task still held elsewhere
		// would keep shifting the reset counts when its state changes.
		Iterator<TransferTask> iterator = linkedList.iterator();
		while (iterator.hasNext()) {
			TransferTask transferTask = iterator.next();
			transferTask.removeStateListener(counter
					.getTaskStateChangeListener());
		}
		linkedList.clear();
		counter.clearCounter();
	}

	@Override
	public boolean contains(Object object) {
		return linkedList.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return linkedList.containsAll(collection);
	}

	@Override
	public TransferTask get(int location) {
		return linkedList.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return linkedList.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return linkedList.isEmpty();
	}

	@Override
	public Iterator<TransferTask> iterator() {
		// Wrapped so that removals through the iterator also uncount the task.
		return new TransferTaskListIterator(linkedList.listIterator());
	}

	@Override
	public int lastIndexOf(Object object) {
		return linkedList.lastIndexOf(object);
	}

	@Override
	public ListIterator<TransferTask> listIterator() {
		return new TransferTaskListIterator(linkedList.listIterator());
	}

	@Override
	public ListIterator<TransferTask> listIterator(int location) {
		return new TransferTaskListIterator(linkedList.listIterator(location));
	}

	@Override
	public TransferTask remove(int location) {
		// LinkedList.remove checks the index first, so an out-of-range index throws before the
		// counter is touched.
		TransferTask result = linkedList.remove(location);
		counter.decrementStateCount(result);
		return result;
	}

	@Override
	public boolean remove(Object object) {
		boolean result = false;
		if (linkedList.remove(object)) {
			counter.decrementStateCount((TransferTask) object);
			result = true;
		}
		return result;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		// Uncount only the tasks of this list that are about to be dropped, as retainAll does.
		Iterator<TransferTask> iterator = linkedList.iterator();
		while (iterator.hasNext()) {
			TransferTask next = iterator.next();
			// Each matching list element is uncounted once, repeated copies included, which
			// matches removeAll dropping every occurrence. For example, a list holding task A
			// twice lowers A's state count by 2.
			if (collection.contains(next)) {
				counter.decrementStateCount(next);
			}
		}
		return linkedList.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		Iterator<TransferTask> iterator = linkedList.iterator();
		while (iterator.hasNext()) {
			TransferTask next = iterator.next();
			// Mirrors removeAll: the elements missing from the argument are the ones about to be
			// dropped.
			if (!collection.contains(next)) {
				counter.decrementStateCount(next);
			}
		}
		return linkedList.retainAll(collection);
	}

	@Override
	public TransferTask set(int location, TransferTask object) {
		// get throws on a bad index before the counter changes. The old task is uncounted and the
		// new one counted before the swap.
		TransferTask pre = get(location);
		counter.decrementStateCount(pre);
		counter.incrementStateCount(object);
		return linkedList.set(location, object);
	}

	@Override
	public int size() {
		return linkedList.size();
	}

	@Override
	public List<TransferTask> subList(int start, int end) {
		// The returned view writes straight to the backing list, so changes made through it leave
		// the counts unchanged.
		return linkedList.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return linkedList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return linkedList.toArray(array);
	}

	public class TransferTaskListIterator implements ListIterator<TransferTask> {
		private ListIterator<TransferTask> listIterator;
		// true if the last returned element came from previous()
		private boolean movedBackward;

		public TransferTaskListIterator(ListIterator<TransferTask> iterator) {
			this.listIterator = iterator;
		}

		@Override
		public void add(TransferTask object) {
			listIterator.add(object);
			counter.incrementStateCount(object);
		}

		@Override
		public boolean hasNext() {
			return listIterator.hasNext();
		}

		@Override
		public boolean hasPrevious() {
			return listIterator.hasPrevious();
		}

		@Override
		public TransferTask next() {
			// Records the direction of the last move, so that remove and set can find the element
			// the cursor just passed.
			movedBackward = false;
			return listIterator.next();
		}

		@Override
		public int nextIndex() {
			return listIterator.nextIndex();
		}

		@Override
		public TransferTask previous() {
			movedBackward = true;
			return listIterator.previous();
		}

		@Override
		public int previousIndex() {
			return listIterator.previousIndex();
		}

		@Override
		public void remove() {
			// After next(), the last returned element sits at previousIndex(); after previous(),
			// it sits at nextIndex(). For example, in [a, b], next() returns a and previousIndex()
			// is 0; previous() then returns a and nextIndex() is 0.
			int index = movedBackward ? nextIndex() : previousIndex();
			TransferTask transferTask = linkedList.get(index);
			counter.decrementStateCount(transferTask);
			// The task is read and uncounted before the underlying remove, because after the
			// remove it can no longer be reached by this index.
			listIterator.remove();
		}

		@Override
		public void set(TransferTask object) {
			int index = movedBackward ? nextIndex() : previousIndex();
			TransferTask pre = linkedList.get(index);
			counter.decrementStateCount(pre);
			pre.removeStateListener(counter.getTaskStateChangeListener());
			counter.incrementStateCount(object);
			listIterator.set(object);
		}

	}

}
