/*
 * Parses a JDOM statement element into the statement text and figure, plus an optional question
 * with its figure and a list of guesses, each with a correctness flag and a response. A static
 * counter gives each new instance a sequential number, which becomes its question id. getHtml
 * loads the ProblemStatementUnit.vm resource and renders it with this instance bound as
 * "problemStatement", so the template reads its data through the getters.
 */
package belroria.solution.stepunit;

import belroria.util.VelocityTemplateFromStringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import sb.util.SbUtilities;

public class ProblemStatementUnit {

    List<QuestionGuess> _guesses = new ArrayList<QuestionGuess>();
    String _problemStatementText;
    String _problemStatementFigure;
    String _questionText;
    String _questionFigure;
    int _questionNumber; 
    /**
     * Shared by all instances and starting at 0, it is read and increased once per completed
     * construction.
     */
    static int __questionNumber = 0;
    
    public ProblemStatementUnit(Element statmentElement) {
       _problemStatementText = statmentElement.getText().trim();
       _problemStatementFigure = statmentElement.getAttributeValue("figure");
       
       // parse question and its guesses
       Element qe = statmentElement.getChild("question");
       if (qe != null) {
           _questionText = qe.getText().trim();
           _questionFigure = qe.getAttributeValue("figure");
           List<Element> gs = qe.getChildren("guess");
           for(int i=0;i<gs.size();i++) {
               Element guess = gs.get(i);
               String cor = guess.getAttributeValue("correct");
               // Only the attribute values "yes" and "correct" mark a guess correct; a missing
               // attribute or any other value, such as "true", leaves it incorrect.
               boolean correct = (cor != null && (cor.equals("yes") || cor.equals("correct")));
               String response = guess.getChildText("response");
               if (response != null) {
                   response = response.trim();
               }
               else {
                   // Without a response child, the guess gets a default text that depends only on
                   // whether it is correct.
                   response = correct?"Correct":"Incorrect";
               }
               String guessText = guess.getText().trim();
               QuestionGuess g = new QuestionGuess(guessText, response, correct);
               _guesses.add(g);
           }        
       }       
       // Runs after parsing, so a constructor that throws earlier does not use up a number; the
       // first unit built gets 0, the next 1.
       _questionNumber = __questionNumber++;
    }
    
    public boolean hasQuestion() {
        // A question child with blank text still counts, because trim yields an empty string
        // rather than null.
        if (_questionText != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public String getStatementText() {
        return _problemStatementText;
    }
    
    public List<QuestionGuess> getGuesses() {
        return _guesses;
    }
    
    public String getQuestionId() {
        // For example, the fourth unit built gives "question_3".
        return "question_" + _questionNumber;
    }
    
    public String getQuestionText() {
        return _questionText;
    }
    
    public String getQuestionFigure() {
        return _questionFigure;
    }
    
    public String getProblemStatementFigure() {
        return _problemStatementFigure;
    }
    
    public String getVelocityTemplate() throws Exception {
        String template = SbUtilities.getResource("ProblemStatementUnit.vm", getClass());
        return template;
    }
    
    public String getHtml() throws Exception {
        String tmpl = getVelocityTemplate();
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("problemStatement", this);
        // The map holds only this object, so every value the template shows must come from the
        // getters.
        String html = VelocityTemplateFromStringManager.getInstance().processTemplate(tmpl, map);
        return html;
        
    }
    
    @Override
    public String toString() {
        return "ProblemStatementUnit [problemstatment: " + _problemStatementText + 
            "] [question: " + _questionText + " [guesses: " + _guesses.size() + "]"; 
    }
}
