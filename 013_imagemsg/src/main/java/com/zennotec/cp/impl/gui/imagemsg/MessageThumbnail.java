/*
 * A thumbnail tile for an image message that tracks its timestamp, read state, edit mode and text,
 * and shows a scaled copy of its image. The image panel and optional delete button are not
 * children of the tile but siblings added to the tile's parent, so setPosition and setVisible
 * forward to them to keep them aligned with the tile. Both are built on the first setImage call,
 * which therefore must come after the tile has a parent and before setPosition or setVisible. A
 * click released on the image panel opens the owning list's draw canvas, one on the delete button
 * asks the list to remove the tile, and release disposes both pixmaps.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.gui.Logger;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPixmap;

public class MessageThumbnail extends KPanel
{
    private Long timestamp;
    private boolean isEditMode;
    private boolean isRead;
    private QPixmap image;
    private String message;
    /**
     * Created lazily by getComponentUI; supplies the tile, image panel and delete icon geometry
     * used throughout.
     */
    MessageThumbnailUI compUI;
    private KPanel imagePanel;
    private KLabel deleteButton;
    /**
     * When null the tile gets no delete button and clicks on the image open nothing.
     */
    private MessageThumbnailList thumbnailList;
    private boolean hasShadowAndRounded;
    /**
     * Scaled copy of image owned by this tile; disposed whenever it is replaced and on release.
     */
    private QPixmap thumbnailImage;

    public MessageThumbnail(Long timestamp, boolean hasShadowAndRounded, MessageThumbnailList thumbnailList)
    {
        super("Image Message Thumbnail");
        this.timestamp = timestamp;
        this.hasShadowAndRounded = hasShadowAndRounded;
        this.thumbnailList = thumbnailList;
        setPropagateMouseEvents (true);
        setSize (compUI.BOUNDS_WIDTH, compUI.BOUNDS_HEIGHT);
    }

    public Long getTimestamp ()
    {
        return timestamp;
    }

    public boolean isEditMode ()
    {
        return isEditMode;
    }

    // If entering or leaving edit mode, show or hide the delete button
    public void setEditMode (boolean isEditMode)
    {
        // Only a real change touches the button, which exists only after setImage has run on a
        // tile that has a list.
        if (this.isEditMode != isEditMode)
        {
            this.isEditMode = isEditMode;
            if (deleteButton != null)
                deleteButton.setVisible (isEditMode);
        }
    }

    public boolean isRead ()
    {
        return isRead;
    }

    public void setRead (boolean isRead)
    {
        // Repaints only when the flag actually changes.
        if (this.isRead != isRead)
        {
            this.isRead = isRead;
            repaint ();
        }
    }

    public QPixmap getImage ()
    {
        return image;
    }

    public void setImage (QPixmap image)
    {
        this.image = image;

        // Create the panels' components the first time an image is set
        if (imagePanel == null)
        {
            // The tile must already have a parent here, since both components are mapped into and
            // added to it.
            KComponent parent = getParent ();

            // The image panel and delete buttons in the parent coordinate space
            QPointF panelPosition = mapToItem (parent, 0,
                                               compUI.BOUNDS_HEIGHT - compUI.IMAGE_PANEL_HEIGHT);

            // The panel showing the thumbnail image
            imagePanel = new ImagePanel (this);
            // Z values 1 and 2 stack the delete button over the image panel.
            imagePanel.setZValue (1);
            imagePanel.setPropagateMouseEvents (true);
            // The panel is anchored to the tile's bottom edge, IMAGE_PANEL_HEIGHT tall and as wide
            // as the tile.
            imagePanel.setBounds (panelPosition.x (), panelPosition.y (),
                                  compUI.BOUNDS_WIDTH, compUI.IMAGE_PANEL_HEIGHT);

            // The gradient runs vertically from the panel's top to its bottom.
            imagePanel.setBackgroundBrush (new QBrush (KSkinManager.getLinearGradient ("ImageMessaging", "Highlight Background",
                                                                                      0, 0, 0, compUI.IMAGE_PANEL_HEIGHT)));
            if (hasShadowAndRounded)
                KControlPanelUI.setRoundedAndShadow (imagePanel);
            parent.add (imagePanel);

            // Create the delete button only if this image message panel can be deleted by the user
            if (thumbnailList != null)
            {
                // The delete icon offset is relative to the tile's own origin and is mapped into
                // parent coordinates like the panel.
                panelPosition = mapToItem (parent, compUI.DELETE_ICON_X, compUI.DELETE_ICON_Y);
                deleteButton = new DeleteButton (compUI.DELETE_ICON.getFrame (1), this);
                // Stays hidden until edit mode is entered; setEditMode and setVisible control it
                // afterwards.
                deleteButton.setVisible (false);
                deleteButton.setZValue (2);
                deleteButton.setPropagateMouseEvents (true);
                deleteButton.setBounds (panelPosition.x (), panelPosition.y (),
                                        compUI.DELETE_ICON.getWidth (), compUI.DELETE_ICON.getHeight ());
                parent.add (deleteButton);
            }
        }

        // Resize the thumbnail to fit the image panel
        if (thumbnailImage != null)
        {
            // The old scaled copy is detached from the panel before it is disposed, so the panel
            // never holds a disposed pixmap.
            imagePanel.setWatermark (null);
            ((QtJambiObject) thumbnailImage).dispose ();
            thumbnailImage = null;
        }
        // A null image leaves the panel with no watermark.
        if (image != null)
        {
            // KeepAspectRatio fits the image inside the panel size without distortion, so an
            // 800x600 image in a 100x50 area would become about 67x50.
            thumbnailImage = image.scaled (MessageThumbnailUI.getImagePanelSize (), Qt.AspectRatioMode.KeepAspectRatio,
                                           Qt.TransformationMode.SmoothTransformation);
            imagePanel.setWatermark (thumbnailImage);
            imagePanel.repaint ();
        }
    }

    /**
     * Set the position of the panel and move the image panel and delete button,
     * which live in the parent's coordinate space, along with it.
     * @param x the x coordinate of the panel
     * @param y the y coordinate of the panel
     */
    public void setPosition (double x, double y)
    {
        super.setPosition (x, y);

        // Set the position of the child components which appear in the parent's coordinate space
        KComponent parent = getParent ();
        // Uses the same offsets as setImage and assumes imagePanel has already been created there.
        imagePanel.setPosition (mapToItem (parent, 0,
                                           compUI.BOUNDS_HEIGHT - compUI.IMAGE_PANEL_HEIGHT));
        if (deleteButton != null)
            deleteButton.setPosition (mapToItem (parent, compUI.DELETE_ICON_X, compUI.DELETE_ICON_Y));
    }

    public String getMessage ()
    {
        return message;
    }

    public void setMessage (String message)
    {
        // Null is ignored, so a message can be replaced but never cleared, and an equal string
        // skips the repaint.
        if (message != null && !message.equals (this.message))
        {
            this.message = message;
            repaint ();
        }
    }

    public KComponentUI getComponentUI ()
    {
        if (compUI == null)
            compUI = new MessageThumbnailUI ();
        return compUI;
    }

    public void setVisible (boolean visible)
    {
        // The button shows only when the tile is visible and also in edit mode.
        if (deleteButton != null)
            deleteButton.setVisible (visible && isEditMode);
        // Assumes setImage has already created the image panel.
        imagePanel.setVisible (visible);
        super.setVisible (visible);
    }

    public KPanel getImagePanel ()
    {
        return imagePanel;
    }

    public KLabel getDeleteButton ()
    {
        return deleteButton;
    }

    public MessageThumbnailList getThumbnailList ()
    {
        return thumbnailList;
    }

    protected void release ()
    {
        // Both pixmaps are disposed here, including the one passed to setImage, so the caller must
        // not use that pixmap after release.
        if (thumbnailImage != null)
        {
            ((QtJambiObject) thumbnailImage).dispose ();
            thumbnailImage = null;
        }

        if (image != null)
        {
            ((QtJambiObject) image).dispose ();
            image = null;
        }
        // References to the list and the sibling components are dropped before the base class
        // releases the tile.
        thumbnailList = null;
        imagePanel = null;
        deleteButton = null;
        super.release ();
    }

    private static class ImagePanel extends KPanel
    {
        private MessageThumbnail thumbnail;

        public ImagePanel (MessageThumbnail thumbnail)
        {
            this.thumbnail = thumbnail;
        }

        public void mouseReleaseEvent (QGraphicsSceneMouseEvent mouseEvent)
        {
            // Any throwable is logged rather than propagated out of the event handler.
            try
            {
                // Open the thumbnail in the drawing canvas if it belongs to a list
                MessageThumbnailList table = thumbnail.getThumbnailList ();
                // A tile without a list ignores the click apart from normal event handling.
                if (table != null)
                    table.openDrawCanvas (thumbnail);
                super.mouseReleaseEvent (mouseEvent);
                KUtils.refQObject (mouseEvent);
            }
            catch (Throwable e)
            {
                Logger.error ("Exception in mouseReleaseEvent: " + this, e);
                if (KUtils.isDebugOn ())
                    e.printStackTrace ();
            }
        }

        protected void release ()
        {
            // Breaks the link back to the tile on release.
            thumbnail = null;
            super.release ();
        }
    }

    private static class DeleteButton extends KLabel
    {
        private MessageThumbnail thumbnail;

        public DeleteButton (QPixmap icon, MessageThumbnail thumbnail)
        {
            super (icon);
            this.thumbnail = thumbnail;
        }

        public void mouseReleaseEvent (QGraphicsSceneMouseEvent mouseEvent)
        {
            // The button exists only when the tile has a list, so the list is asked directly to
            // remove this tile.
            thumbnail.thumbnailList.removeThumbnail (thumbnail);
            super.mouseReleaseEvent (mouseEvent);
            KUtils.refQObject (mouseEvent);
        }

        protected void release ()
        {
            // Breaks the link back to the tile on release.
            thumbnail = null;
            super.release ();
        }
    }
}
