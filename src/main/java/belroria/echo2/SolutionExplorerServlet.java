package belroria.echo2;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import belroria.BookInfoManager;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Window;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.webcontainer.WebContainerServlet;
import nextapp.echo2.webrender.WebRenderServlet;

import org.slf4j.LoggerFactory;

/**
 * The Echo2 servlet of the SolutionExplorer: each new session gets an {@link App} showing the book named by the
 * request parameter <code>book</code> (a BOOKINFO textcode), e.g. <code>/explorer?book=samples</code>.
 */
public class SolutionExplorerServlet extends WebContainerServlet {

	/**
	 * Session attribute that holds the book's textcode from the page request until Echo2 starts
	 * the application.
	 */
	static final String BOOK = "belroria.echo2.book";

	/**
	 * Keeps the book of the page request in the session, as Echo2 starts the application in a later request, and drops
	 * the session's Echo2 instance (kept under "Echo2UserInstance:" + servlet name), so a new one shows this book.
	 */
	protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		if (request.getParameter("book") != null) {
			request.getSession().setAttribute(BOOK, request.getParameter("book"));
			request.getSession().removeAttribute("Echo2UserInstance:" + getServletName());
		}
		super.process(request, response);
	}

	public ApplicationInstance newApplicationInstance() {
		// Runs in an Echo2 request, so the book comes from the session set by process. It is null
		// if no request carried a book.
		return new App((String) WebRenderServlet.getActiveConnection().getRequest().getSession().getAttribute(BOOK));
	}

	/** The application instance of the current request. */
	public static App getApp() {
		// Valid only during an Echo2 request of this servlet, whose instances are always App.
		return (App) ApplicationInstance.getActive();
	}

	public static class App extends ApplicationInstance {

		String textcode;

		Window window;

		public App(String textcode) {
			this.textcode = textcode;
		}

		public Window init() {
			window = new Window();
			window.setTitle("Solution Explorer");
			// A book that fails to open still returns the window, showing only the error.
			try {
				window.getContent().add(
						new SolutionExplorer(new BookData(BookInfoManager.getInstance().getBookInfo(textcode))));
			} catch (Exception e) {
				showError(e, "Cannot open the book '" + textcode + "'");
			}
			return window;
		}

		/** Shows a window over the explorer. */
		public void addWindow(WindowPane wp) {
			// Needs init to have run, since window is set there.
			window.getContent().add(wp);
		}

		/** Logs the error and shows it in a window. */
		public void showError(Exception e, String message) {
			LoggerFactory.getLogger(SolutionExplorerServlet.class).error(message, e);
			WindowPane wp = new WindowPane("Error", new Extent(400, Extent.PX), new Extent(150, Extent.PX));
			wp.setModal(true);
			Column col = new Column();
			col.add(new Label(message));
			// A null exception message is skipped rather than shown as "null".
			if (e.getMessage() != null)
				col.add(new Label(e.getMessage()));
			wp.add(col);
			addWindow(wp);
		}
	}
}
