/*
 * Annotation that marks strings which must form a valid Java identifier.
 */
package unnamed;

import javax.annotation.MatchesPattern;

@MatchesPattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface Identifier {}
