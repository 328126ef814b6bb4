/**
 * Doubly linked node holding one value, with next and prev links starting null.
 */
final class ListNode {
    Object value;
    ListNode next;
    ListNode prev;

    public ListNode(LinkedObjectList root, Object value) {
        this.value = value;
    }
}
