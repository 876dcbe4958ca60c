/*
 * Scene node that holds child nodes in insertion order and draws them as one unit. accept hands
 * the group to Renderer.drawGroup, which visits each child inside the group's transform and state.
 * copy builds a deep copy by copying each child, and findByName searches the subtree depth first.
 */
package app.engine;

import java.util.AbstractList;
import java.util.LinkedList;

public class NodeGroup extends TransformNode
{
    private LinkedList children = new LinkedList();

    @Override
    public NodeGroup copy()
    {
        // The copy receives this group's name and a copy of each child; null children, and
        // children whose cast or copy throws, are left out.
        NodeGroup copy = new NodeGroup();
        copy.setName(getName());

        for (Object o : children)
        {
            try
            {
                TransformNode node = (TransformNode) o;
                if (node != null)
                {
                    copy.children.add(node.copy());
                }
            }
            catch (Exception e)
            {
                // children that cannot be copied are skipped
            }
        }

        return copy;
    }


    /**
     * add and addChild both append to the same list.
     */
    public void add(Renderable node)
    {
        children.add(node);
    }

    @Override
    public void accept(Renderer r)
    {
        r.drawGroup(this);
    }

    public Renderable findByName(String inName)
    {
        // Pre-order search: a child's own name is tested before its subtree, so the first match in
        // child order wins. For children that are not groups the cast throws, and the exception is
        // caught so the search moves on; inName must be non-null because equals is called on it.
        for (TransformNode node : (LinkedList<TransformNode>) children)
        {
            if (inName.equals(node.getName()))
                return node;
            try
            {
                Renderable result = ((NodeGroup) node).findByName(inName);
                if (result != null)
                    return result;
            }
            catch (Exception e)
            {
                // the child is not a group
            }

        }
        return null;
    }

    public void addChild(Renderable node)
    {
        children.add(node);
    }

    public void clear()
    {
        children.clear();
    }

    public AbstractList getChildren()
    {
        // Returns the live child list, so changes made through it change the group.
        return children;
    }
}
