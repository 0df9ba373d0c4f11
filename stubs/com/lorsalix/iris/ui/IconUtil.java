/*
 * Stand-in for the desktop host's icon loader (com.lorsalix.iris.ui.IconUtil), which cannot be
 * had: an icon from the class path folder icons/, or a blank 16x16 placeholder when there is none.
 */
package com.lorsalix.iris.ui;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class IconUtil {

	public static ImageIcon getIcon(String file) {
		URL url = IconUtil.class.getResource("/icons/" + file);
		if (url != null)
			return new ImageIcon(url);
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
