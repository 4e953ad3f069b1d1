package unnamed;

/** Callbacks for entering and leaving the nodes of a tree. */
public interface TreeVisitor {

  public enum VisitResult {
    CONTINUE,
    SKIP_CHILDREN,
    SKIP_ENTIRELY,
    REMOVE,
    STOP
  }

  VisitResult enter(TreeNode node, int depth);

  VisitResult leave(TreeNode node, int depth);
}
