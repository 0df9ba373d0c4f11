package edu.calvevio.calo.mapping.gui.browser.map;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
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
		Path page = dir.resolve("page.html");
		Files.writeString(page, "<html><body><a href=\"books/a.html\">Books</a><table><tr><td>Dune</td></tr></table></body></html>");
		Path out = dir.resolve("content.html");
		TrinityUtil.main(new String[] { page.toUri().toString(), out.toString() });
		String html = Files.readString(out);
		assertTrue(html.contains("RedirectServlet?oldurl=" + dir.resolve("books/a.html").toUri()), html);
		assertTrue(html.matches("(?s).*<td uniqueid=\"\\d+\">Dune</td>.*"), html);
	}

	@Test
	void karmaMapWritesTheEmptyPage() throws Exception {
		KarmaMap.main(new String[0]);
		File page = new File(DieselUtil.TOMCAT_APP_LOCATION, "map.html");
		assertTrue(page.lastModified() > System.currentTimeMillis() - 60000);
		assertTrue(Files.readString(page.toPath()).contains("function filter() {"));
	}
}
