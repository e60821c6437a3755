/*
 * Selenium check that the 'cm_test' admin can log in and reach the student registration form.
 * setUp first deletes every HA_USER row owned by that admin, so each run starts with no students
 * registered under it.
 */
package belroria.selenium.cm;

import belroria.selenium.BelroRiaSeleniumTestCaseBase;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Statement;

/** Create CM Student Verification 
 * 
 *
 */
public class CmStudent_Test extends BelroRiaSeleniumTestCaseBase {
	
    public CmStudent_Test ( String name ) {
        super ( name );
    }
 
    
    public void setUp() throws Exception {
        super.setUp();
        
        setupDbAccount();
    }
    
    private void setupDbAccount() throws Exception {
        Connection conn=null;
        Statement stmt = null;
        try {
            conn = HMConnectionPool.getConnection();            
            stmt = conn.createStatement();
            
            stmt.execute("delete from HA_USER where admin_id in (select aid from HA_ADMIN where user_name = 'cm_test')");
        }
        finally {
            // Releases the statement and connection even if the delete fails.
            SqlUtilities.releaseResources(null, stmt, conn);
        }
        
        
    }

    public void testLogin () throws Exception {   
        
        sel.open("http://cm-test.example:8081");
        sel.waitForPageToLoad("2000");        
        doAssert("page not found", sel.isTextPresent("Login"));
        
        sel.click("login-anchor");
        // Fixed sleeps give the page's dynamic content time to appear before each text check; too
        // short a pause makes the assertion fail.
        Thread.sleep(3000);
        doAssert("Password message not found", sel.isTextPresent("Login to Catchup Math"));
        
        sel.type ( "fld_user","cm_test");
        sel.type ( "fld_pwd","cm_test");
        
        sel.submit("login_form");
        Thread.sleep(3000);
        // Login success is judged only by the absence of the 'Invalid login' message.
        doAssert("Could not log in", !sel.isTextPresent("Invalid login"));
        
        // goto student registration        
        sel.click("//*[button='Register Student']");
        Thread.sleep(3000);        
        doAssert("Password message not found", sel.isTextPresent("Register a New Student"));
    }
}
