/*
 * Compiles a formula string once into a tree of lambdas, which evaluate() then runs for a level i
 * and a previous threshold prev. A recursive-descent parser handles + and - over * and /, and
 * those over unary signs and a right-associative ^; primaries are numbers, i, prev, parentheses,
 * and floor, ceil, sqrt, min and max. Input length, node count and nesting depth are capped. Every
 * arithmetic step that can overflow or leave the real domain is checked for a finite result.
 */
package com.zalnevik.ecpatches.runtime;

/** Small bounded arithmetic compiler for the Astral Sorcery level formula; no scripting engine or host API is exposed. */
public final class AstralFormula {
    /**
     * For i=1 and prev=0 this gives 1000; for i=2 and prev=1000 it gives 5000.
     */
    public static final String DEFAULT="prev + 1000 * i * i";
    private final Node root;
    private AstralFormula(Node root){this.root=root;}
    public static AstralFormula compile(String text){
        if(text==null||text.length()>2048) throw new IllegalArgumentException("Formula must contain at most 2048 characters");
        Parser parser=new Parser(text); Node node=parser.expression(); parser.space();
        // The whole text must be consumed, so "i i" parses "i" and then fails on the second token.
        if(parser.position!=text.length()) throw parser.error("Unexpected input");
        return new AstralFormula(node);
    }
    /**
     * The level and the long previous value are widened to double before the tree runs.
     */
    public double evaluate(int level,long previous){return finite(root.evaluate(level,previous));}
    private static double finite(double value){if(!Double.isFinite(value))throw new IllegalArgumentException("Non-finite arithmetic result (division by zero, domain error, or overflow)"); return value;}
    private interface Node{double evaluate(double level,double previous);}
    private static final class Parser{
        /**
         * position is the cursor, depth counts active unary calls, and nodes counts every node
         * built so far.
         */
        private final String text; private int position, depth, nodes;
        Parser(String text){this.text=text;}
        IllegalArgumentException error(String message){return new IllegalArgumentException(message+" at column "+(position+1));}
        void space(){while(position<text.length()&&Character.isWhitespace(text.charAt(position)))position++;}
        /**
         * Whitespace is skipped before each token test, so spaces are allowed anywhere between
         * tokens.
         */
        boolean take(char c){space(); if(position<text.length()&&text.charAt(position)==c){position++;return true;} return false;}
        void require(char c){if(!take(c))throw error("Expected '"+c+"'");}
        Node node(Node node){if(++nodes>512)throw error("Formula exceeds 512 expression nodes"); return node;}
        /**
         * left is captured fresh on each loop, so "a-b-c" builds (a-b)-c.
         */
        Node expression(){Node result=product(); while(true){Node left=result; if(take('+')){Node right=product();result=node((i,p)->finite(left.evaluate(i,p)+right.evaluate(i,p)));}
            else if(take('-')){Node right=product();result=node((i,p)->finite(left.evaluate(i,p)-right.evaluate(i,p)));}
            else return result;}}
        Node product(){Node result=unary(); while(true){Node left=result; if(take('*')){Node right=unary();result=node((i,p)->finite(left.evaluate(i,p)*right.evaluate(i,p)));}
            else if(take('/')){Node right=unary();result=node((i,p)->finite(left.evaluate(i,p)/right.evaluate(i,p)));}
            else return result;}}
        /**
         * Parentheses re-enter unary through primary, expression and product, so this counter also
         * bounds bracket nesting.
         */
        Node unary(){if(++depth>64)throw error("Formula nesting exceeds 64"); try{
            if(take('+'))return unary(); if(take('-')){Node n=unary();return node((i,p)->-n.evaluate(i,p));}
            // ^ binds tighter than a sign and chains to the right: "-2^2" is -4, and "2^3^2" is
            // 2^9 = 512.
            Node base=primary(); if(take('^')){Node power=unary();return node((i,p)->finite(StrictMath.pow(base.evaluate(i,p),power.evaluate(i,p))));}
            return base;} finally{depth--;}}
        Node primary(){if(take('(')){Node n=expression();require(')');return n;} space(); int start=position;
            // Digits and dots are consumed greedily and parseDouble judges the result, so "1..2"
            // fails as an invalid literal.
            if(position<text.length()&&(Character.isDigit(text.charAt(position))||text.charAt(position)=='.')){
                while(position<text.length()&&(Character.isDigit(text.charAt(position))||text.charAt(position)=='.'))position++;
                if(position<text.length()&&(text.charAt(position)=='e'||text.charAt(position)=='E')){position++; if(position<text.length()&&(text.charAt(position)=='+'||text.charAt(position)=='-'))position++;
                    while(position<text.length()&&Character.isDigit(text.charAt(position)))position++; }
                double literal;
                // NumberFormatException and the non-finite error are both
                // IllegalArgumentException, so "1e999" is also reported as an invalid literal.
                try{literal=finite(Double.parseDouble(text.substring(start,position)));}
                catch(IllegalArgumentException invalid){throw error("Invalid numeric literal");}
                return node((i,p)->literal);
            } while(position<text.length()&&Character.isLetter(text.charAt(position)))position++;
            String id=text.substring(start,position); if(id.equals("i"))return node((i,p)->i); if(id.equals("prev"))return node((i,p)->p);
            if(!id.equals("floor")&&!id.equals("ceil")&&!id.equals("sqrt")&&!id.equals("min")&&!id.equals("max"))throw error("Unknown variable/function '"+id+"'");
            require('('); Node first=expression(); if(id.equals("min")||id.equals("max")){require(','); Node second=expression();require(')');
                return id.equals("min")?node((i,p)->StrictMath.min(first.evaluate(i,p),second.evaluate(i,p))):node((i,p)->StrictMath.max(first.evaluate(i,p),second.evaluate(i,p)));}
            require(')'); if(id.equals("floor"))return node((i,p)->StrictMath.floor(first.evaluate(i,p))); if(id.equals("ceil"))return node((i,p)->StrictMath.ceil(first.evaluate(i,p)));
            // sqrt of a negative argument yields NaN, which finite() rejects.
            return node((i,p)->finite(StrictMath.sqrt(first.evaluate(i,p))));
        }
    }
}
