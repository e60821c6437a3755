package belroria.solution.writer;

import belroria.BelroRiaException;
import belroria.solution.SolutionParts;

/** interface that supports turning a solution into its HTML parts
 */
public interface SolutionHTMLCreator {

    /** Turn GUID into a solution's HTML parts
     * 
     * @param tutorProps The tutor properties to render with
     * @param guid  The solution to generate HTML for
     * @return The main HTML and optional data
     * @throws BelroRiaException - usual
     */
    SolutionParts getSolutionHTML(TutorProperties tutorProps, String guid) throws BelroRiaException;
}
