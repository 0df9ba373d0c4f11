/*
 * Calls two command-line entry points directly and checks the files they write. TrinityUtil.main
 * takes a page URL and an output path and rewrites the page so links point through a redirect
 * servlet, images get absolute URLs and table cells get numeric ids. KarmaMap.main with no
 * arguments writes map.html into the folder DieselUtil.TOMCAT_APP_LOCATION holds.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import edu.calvevio.calo.mapping.gui.browser.extraction.TrinityUtil;
import edu.calvevio.diesel.DieselUtil;

/** W10: TrinityUtil.main on a local page, KarmaMap.main into the folder settings.config names. */
class KarmaScratchMainsTest {

	@Test
	void trinityUtilPreparesALocalPage(@TempDir Path dir) throws Exception {
		// a page in a folder of its own, its lines broken inside a tag and a value
		Path page = Files.createDirectory(dir.resolve("shop")).resolve("page.html");
		// The line break inside the a tag and inside the cell value checks that both survive
		// rewriting; the href carries a query, and the image path climbs one folder.
		Files.writeString(page, "<html><body><a\nhref=\"books/a.html?id=7&lang=en\">Books</a><img src=\"../img/a.gif\">"
				+ "<table><tr><td>Dune\nMessiah</td></tr></table></body></html>");
		Path out = dir.resolve("content.html");
		TrinityUtil.main(new String[] { page.toUri().toString(), out.toString() });
		String html = Files.readString(out);
		// The href is resolved against the page's folder with its query kept as is, then the whole
		// URL is encoded as the oldurl parameter.
		String link = page.resolveSibling("books/a.html").toUri().toURL() + "?id=7&lang=en";
		assertTrue(html.contains("RedirectServlet?oldurl=" + URLEncoder.encode(link, StandardCharsets.UTF_8) + "\""), html);
		// From dir/shop, ../img/a.gif resolves to dir/img/a.gif.
		assertTrue(html.contains("src=\"" + dir.resolve("img/a.gif").toUri().toURL() + "\""), html);
		// (?s) lets . match newlines, and \s matches the line break kept inside the value.
		assertTrue(html.matches("(?s).*<td uniqueid=\"\\d+\">Dune\\sMessiah</td>.*"), html);
	}

	@Test
	void karmaMapWritesTheEmptyPage() throws Exception {
		KarmaMap.main(new String[0]);
		File page = new File(DieselUtil.TOMCAT_APP_LOCATION, "map.html");
		// A page modified within the last minute shows the run wrote it.
		assertTrue(page.lastModified() > System.currentTimeMillis() - 60000);
		assertTrue(Files.readString(page.toPath()).contains("function filter() {"));
	}
}
