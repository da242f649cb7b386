package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.imagemsg.Recipient;
import com.zennotec.cp.sys.utils.TreeNode;

/**
 * Path element of the breadcrumb.
 */
public class BreadCrumbItem implements TreeNode {
  private String name;
  private TreeNode[] subItems;
  private BreadCrumbItem parent;

  private Recipient recipient;
  
  /**
   * Breadcrumb item.
   * 
   * @param name      name
   * @param parent    parent
   */
  public BreadCrumbItem(String name, BreadCrumbItem parent) {
    this.name = name;
    this.parent = parent;
  }

  /**
   * Get name.
   * 
   * @return name.
   */
  public String getName() { return name; }
  
  /**
   * Get parent.
   * 
   * @return parent
   */
  public TreeNode getParent() { return parent; }
  
  /**
   * Check if has sub elements.
   * 
   * @return true if has sub elements
   */
  public boolean hasSubItems() {
    // Returns false when the array is null as well as when it is empty. getSubItems can still
    // return null.
    return subItems == null || subItems.length == 0 ? false : true;
  }

  /**
   * Get sub elements.
   * 
   * @return sub items
   */
  public TreeNode[] getSubItems() { return subItems; }
  
  /**
   * Set sub items.
   * 
   * @param subItems sub items
   */
  public void setSubItems(TreeNode[] subItems) { this.subItems = subItems; }

  /**
   * Get recipient.
   * 
   * @return recipient
   */
  public Recipient getRecipient() { return recipient; }
  
  /**
   * Set recipient.
   * 
   * @param recipient  recipient
   * @param name       name
   */
  public void setAccount(Recipient recipient, String name) {
    // Replaces the name given at construction as well as setting the recipient.
    this.name = name;
    this.recipient = recipient;
  }
}
