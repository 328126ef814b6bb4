/**
 * Linked list of ListNode, newest entry first; each value is held once.
 */
public final class LinkedObjectList {
    private ListNode head;
    private int size;

    // Puts the value at the head, moving it there when it is already in the list
    public synchronized void add(Object value) {
        ListNode node = head;

        while (node != null && node.value != value) {
            node = node.next;
        }

        if (node == head && node != null) {
            return;
        }

        if (node == null) {
            node = new ListNode(this, value);
            ++size;
        } else {
            node.prev.next = node.next;

            if (node.next != null) {
                node.next.prev = node.prev;
            }
        }

        node.prev = null;
        node.next = head;

        if (head != null) {
            head.prev = node;
        }

        head = node;
    }

    public int size() {
        return size;
    }

    public Object getHead() {
        return head;
    }

    public static Object getNodeValue(Object node) {
        return ((ListNode) node).value;
    }

    public static Object getNextNode(Object node) {
        return ((ListNode) node).next;
    }
}
