/*
 * Holds the user settings for magic resistance, an on/off toggle and a formula string, and turns
 * them into a final damage number. applyMagicResistance trims the formula and asks getExpression
 * for a parsed tree. It then evaluates that tree with the incoming damage and resistance and
 * rejects non-finite results. getExpression keeps the last parsed text and tree on the instance
 * and reparses only when the text changes, falling back to the default formula when parsing fails.
 * Parser is a single-use recursive-descent reader that builds nested lambdas, so text is scanned
 * once and each evaluation only calls closures.
 */
package com.miteria.magic_resistance;

import elocindev.necronomicon.api.config.v1.NecConfigAPI;
import elocindev.necronomicon.config.Comment;
import elocindev.necronomicon.config.Comments;
import elocindev.necronomicon.config.NecConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MagicResistanceConfig {
    /**
     * Worked example with damage 10 and resistance 10: 10 / 2 = 5, then 10 - 5 = 5. clamp(5, 2,
     * 20) = 5 and 5 / 25 = 0.2, so the result is 10 * 0.8 = 8.
     */
    public static final String DEFAULT_FORMULA = "damage * (1 - clamp(magic_resistance - damage / 2.0, magic_resistance * 0.2, 20.0) / 25.0)";
    private static final MagicResistanceConfig FALLBACK = new MagicResistanceConfig();
    /**
     * Parsed once at class load; getExpression reuses this tree whenever the configured formula
     * fails to parse.
     */
    private static final Expression DEFAULT_EXPRESSION = new Parser(DEFAULT_FORMULA).parse();
    /**
     * Static slot for the loaded config. It may be null, which get() covers by returning FALLBACK,
     * an instance that holds the field defaults.
     */
    @NecConfig
    public static MagicResistanceConfig INSTANCE;

    public static String getFile() {
        return NecConfigAPI.getFile("magic_resistance.json5");
    }

    public static void register() {
        NecConfigAPI.registerConfig(MagicResistanceConfig.class);
    }

    public static MagicResistanceConfig get() {
        return INSTANCE != null ? INSTANCE : FALLBACK;
    }

    @Comment("Master toggle for the magic resistance attribute")
    public boolean enabled = true;

    @Comments({
            @Comment("Formula that returns final damage after magic resistance is applied"),
            @Comment("Available variables: damage, magic_resistance, magicResistance, resistance"),
            @Comment("Available constants: pi, e"),
            @Comment("Supported operators: +, -, *, /, %, ^, and parentheses"),
            @Comment("Available functions: min(a,b), max(a,b), clamp(x,min,max), abs(x), sqrt(x), pow(a,b), floor(x), ceil(x), round(x)"),
            @Comment("Default formula matches armor math without armor toughness")
    })
    public String formula = DEFAULT_FORMULA;

    /**
     * Runtime-only cache and log-suppression state, marked transient so it stays out of
     * serialization. Each config instance keeps its own copy.
     */
    private transient String cachedFormula;
    private transient Expression cachedExpression;
    private transient String lastInvalidFormula;
    private transient String lastNonFiniteFormula;

    /**
     * A disabled toggle or non-positive damage returns the input untouched before any parsing. A
     * NaN or infinite result also returns the input, and the warning is logged once per formula
     * text. A negative finite result is raised to 0; for example, the formula damage - 20 with
     * damage 5 gives -15, returned as 0.
     */
    public float applyMagicResistance(float damage, double magicResistance) {
        if (!enabled || damage <= 0.0F) {
            return damage;
        }

        String normalizedFormula = normalizeFormula(formula);
        double reducedDamage = getExpression(normalizedFormula).evaluate(damage, magicResistance);
        if (!Double.isFinite(reducedDamage)) {
            if (!normalizedFormula.equals(lastNonFiniteFormula)) {
                MagicResistance.LOGGER.warn("Magic resistance formula produced a non-finite value, falling back to unmodified damage. Formula: {}", normalizedFormula);
                lastNonFiniteFormula = normalizedFormula;
            }
            return damage;
        }

        // Clearing the marker after a finite result means a later non-finite result from the same
        // formula logs the warning again.
        lastNonFiniteFormula = null;
        return (float) Math.max(0.0D, reducedDamage);
    }

    /**
     * On a parse failure the default tree is cached under DEFAULT_FORMULA, not under the failing
     * text. The failing text is therefore parsed again on each call, and lastInvalidFormula limits
     * the warning to once per distinct text.
     */
    private Expression getExpression(String normalizedFormula) {
        if (cachedExpression != null && normalizedFormula.equals(cachedFormula)) {
            return cachedExpression;
        }

        try {
            cachedExpression = new Parser(normalizedFormula).parse();
            cachedFormula = normalizedFormula;
            lastInvalidFormula = null;
            return cachedExpression;
        } catch (RuntimeException exception) {
            if (!normalizedFormula.equals(lastInvalidFormula)) {
                MagicResistance.LOGGER.warn("Invalid magic resistance formula, falling back to default. Formula: {} Error: {}", normalizedFormula, exception.getMessage());
                lastInvalidFormula = normalizedFormula;
            }

            cachedFormula = DEFAULT_FORMULA;
            cachedExpression = DEFAULT_EXPRESSION;
            return cachedExpression;
        }
    }

    /**
     * Null, empty and whitespace-only text all map to DEFAULT_FORMULA. Other text is only trimmed,
     * so inner spacing still changes the cache key, and 1+1 differs from 1 + 1.
     */
    private static String normalizeFormula(String formula) {
        if (formula == null) {
            return DEFAULT_FORMULA;
        }

        String trimmed = formula.trim();
        return trimmed.isEmpty() ? DEFAULT_FORMULA : trimmed;
    }

    @FunctionalInterface
    private interface Expression {
        double evaluate(double damage, double magicResistance);
    }

    // Recursive-descent parser turning a formula string into an evaluable expression tree
    private static final class Parser {
        private final String input;
        /**
         * Position of the next unread character. Every parse method advances it, and error reports
         * it as a 0-based position.
         */
        private int index;

        private Parser(String input) {
            this.input = input;
        }

        /**
         * Requires the whole input to be consumed, so "2 3" fails with Unexpected token '3' at
         * position 2 instead of yielding 2.
         */
        private Expression parse() {
            Expression expression = parseExpression();
            skipWhitespace();
            if (!isAtEnd()) {
                throw error("Unexpected token '" + currentChar() + "'");
            }
            return expression;
        }

        /**
         * Lowest precedence level: + and - fold left to right, so 10 - 4 - 3 builds (10 - 4) - 3 =
         * 3.
         */
        private Expression parseExpression() {
            Expression expression = parseTerm();
            while (true) {
                skipWhitespace();
                if (match('+')) {
                    Expression left = expression;
                    Expression right = parseTerm();
                    expression = (damage, magicResistance) -> left.evaluate(damage, magicResistance) + right.evaluate(damage, magicResistance);
                } else if (match('-')) {
                    Expression left = expression;
                    Expression right = parseTerm();
                    expression = (damage, magicResistance) -> left.evaluate(damage, magicResistance) - right.evaluate(damage, magicResistance);
                } else {
                    return expression;
                }
            }
        }

        /**
         * Middle level: *, / and % fold left to right over power operands. They follow double
         * rules, so division by zero yields an infinity or NaN rather than an exception.
         */
        private Expression parseTerm() {
            Expression expression = parsePower();
            while (true) {
                skipWhitespace();
                if (match('*')) {
                    Expression left = expression;
                    Expression right = parsePower();
                    expression = (damage, magicResistance) -> left.evaluate(damage, magicResistance) * right.evaluate(damage, magicResistance);
                } else if (match('/')) {
                    Expression left = expression;
                    Expression right = parsePower();
                    expression = (damage, magicResistance) -> left.evaluate(damage, magicResistance) / right.evaluate(damage, magicResistance);
                } else if (match('%')) {
                    Expression left = expression;
                    Expression right = parsePower();
                    expression = (damage, magicResistance) -> left.evaluate(damage, magicResistance) % right.evaluate(damage, magicResistance);
                } else {
                    return expression;
                }
            }
        }

        /**
         * The exponent is parsed by recursing into this method, which makes ^ right-associative: 2
         * ^ 3 ^ 2 is 2 ^ 9 = 512. The base comes from parseUnary, so -2 ^ 2 reads as (-2) ^ 2 = 4,
         * and 2 ^ -1 gives 0.5.
         */
        private Expression parsePower() {
            Expression base = parseUnary();
            skipWhitespace();
            if (match('^')) {
                Expression exponent = parsePower();
                return (damage, magicResistance) -> Math.pow(base.evaluate(damage, magicResistance), exponent.evaluate(damage, magicResistance));
            }
            return base;
        }

        /**
         * Unary signs stack, so --3 is 3; a leading + adds no node.
         */
        private Expression parseUnary() {
            skipWhitespace();
            if (match('+')) {
                return parseUnary();
            }
            if (match('-')) {
                Expression expression = parseUnary();
                return (damage, magicResistance) -> -expression.evaluate(damage, magicResistance);
            }
            return parsePrimary();
        }

        /**
         * At the end of the input currentChar returns '\0', which fails every test here and
         * reaches the Unexpected token error.
         */
        private Expression parsePrimary() {
            skipWhitespace();
            if (match('(')) {
                Expression expression = parseExpression();
                expect(')');
                return expression;
            }
            if (isNumberStart()) {
                return parseNumber();
            }
            // An identifier followed by ( is a function call, otherwise a variable or constant.
            // Whitespace between the name and ( is allowed.
            if (isIdentifierStart(currentChar())) {
                String identifier = parseIdentifier();
                skipWhitespace();
                if (match('(')) {
                    return parseFunction(identifier);
                }
                return parseVariable(identifier);
            }
            throw error("Unexpected token");
        }

        /**
         * Digits and dots are taken greedily, then an optional e or E exponent with a sign; the
         * resulting slice must pass Double.parseDouble. Example: 1.5e2 gives 150, while 1.2.3, or
         * 2e with no exponent digits, becomes Invalid number.
         */
        private Expression parseNumber() {
            int start = index;
            while (!isAtEnd() && (Character.isDigit(currentChar()) || currentChar() == '.')) {
                index++;
            }
            if (!isAtEnd() && (currentChar() == 'e' || currentChar() == 'E')) {
                index++;
                if (!isAtEnd() && (currentChar() == '+' || currentChar() == '-')) {
                    index++;
                }
                while (!isAtEnd() && Character.isDigit(currentChar())) {
                    index++;
                }
            }
            double value;
            try {
                value = Double.parseDouble(input.substring(start, index));
            } catch (NumberFormatException exception) {
                throw error("Invalid number");
            }
            // The value is fixed at parse time, so the closure returns a constant.
            return (damage, magicResistance) -> value;
        }

        /**
         * All comma-separated arguments are parsed before the name is checked. An empty list such
         * as min() fails the count check of every known function. Names match case-insensitively,
         * so MAX works.
         */
        private Expression parseFunction(String identifier) {
            List<Expression> arguments = new ArrayList<>();
            skipWhitespace();
            if (!match(')')) {
                do {
                    arguments.add(parseExpression());
                    skipWhitespace();
                } while (match(','));
                expect(')');
            }

            return switch (identifier.toLowerCase(Locale.ROOT)) {
                case "min" -> {
                    requireArgumentCount(identifier, arguments, 2);
                    Expression first = arguments.get(0);
                    Expression second = arguments.get(1);
                    yield (damage, magicResistance) -> Math.min(first.evaluate(damage, magicResistance), second.evaluate(damage, magicResistance));
                }
                case "max" -> {
                    requireArgumentCount(identifier, arguments, 2);
                    Expression first = arguments.get(0);
                    Expression second = arguments.get(1);
                    yield (damage, magicResistance) -> Math.max(first.evaluate(damage, magicResistance), second.evaluate(damage, magicResistance));
                }
                case "clamp" -> {
                    requireArgumentCount(identifier, arguments, 3);
                    Expression value = arguments.get(0);
                    Expression min = arguments.get(1);
                    Expression max = arguments.get(2);
                    // If the lower bound exceeds the upper one, the lower bound wins: clamp(5, 10,
                    // 2) = max(10, min(2, 5)) = 10.
                    yield (damage, magicResistance) -> {
                        double evaluatedValue = value.evaluate(damage, magicResistance);
                        double evaluatedMin = min.evaluate(damage, magicResistance);
                        double evaluatedMax = max.evaluate(damage, magicResistance);
                        return Math.max(evaluatedMin, Math.min(evaluatedMax, evaluatedValue));
                    };
                }
                case "abs" -> {
                    requireArgumentCount(identifier, arguments, 1);
                    Expression value = arguments.get(0);
                    yield (damage, magicResistance) -> Math.abs(value.evaluate(damage, magicResistance));
                }
                case "sqrt" -> {
                    requireArgumentCount(identifier, arguments, 1);
                    Expression value = arguments.get(0);
                    yield (damage, magicResistance) -> Math.sqrt(value.evaluate(damage, magicResistance));
                }
                case "pow" -> {
                    requireArgumentCount(identifier, arguments, 2);
                    Expression base = arguments.get(0);
                    Expression exponent = arguments.get(1);
                    yield (damage, magicResistance) -> Math.pow(base.evaluate(damage, magicResistance), exponent.evaluate(damage, magicResistance));
                }
                case "floor" -> {
                    requireArgumentCount(identifier, arguments, 1);
                    Expression value = arguments.get(0);
                    yield (damage, magicResistance) -> Math.floor(value.evaluate(damage, magicResistance));
                }
                case "ceil" -> {
                    requireArgumentCount(identifier, arguments, 1);
                    Expression value = arguments.get(0);
                    yield (damage, magicResistance) -> Math.ceil(value.evaluate(damage, magicResistance));
                }
                case "round" -> {
                    requireArgumentCount(identifier, arguments, 1);
                    Expression value = arguments.get(0);
                    // Math.round returns a long that widens back to double, and it rounds halves
                    // upward: 2.5 gives 3 and -2.5 gives -2.
                    yield (damage, magicResistance) -> Math.round(value.evaluate(damage, magicResistance));
                }
                default -> throw error("Unknown function '" + identifier + "'");
            };
        }

        /**
         * Lower-casing lets the documented magicResistance match the magicresistance case. pi and
         * e are constants that ignore both inputs.
         */
        private Expression parseVariable(String identifier) {
            return switch (identifier.toLowerCase(Locale.ROOT)) {
                case "damage" -> (damage, magicResistance) -> damage;
                case "magic_resistance", "magicresistance", "resistance" -> (damage, magicResistance) -> magicResistance;
                case "pi" -> (damage, magicResistance) -> Math.PI;
                case "e" -> (damage, magicResistance) -> Math.E;
                default -> throw error("Unknown variable '" + identifier + "'");
            };
        }

        private void requireArgumentCount(String identifier, List<Expression> arguments, int expected) {
            if (arguments.size() != expected) {
                throw error("Function '" + identifier + "' expects " + expected + " arguments");
            }
        }

        private String parseIdentifier() {
            int start = index;
            while (!isAtEnd() && isIdentifierPart(currentChar())) {
                index++;
            }
            return input.substring(start, index);
        }

        private boolean isNumberStart() {
            return Character.isDigit(currentChar()) || currentChar() == '.';
        }

        private boolean isIdentifierStart(char character) {
            return Character.isLetter(character) || character == '_';
        }

        private boolean isIdentifierPart(char character) {
            return Character.isLetterOrDigit(character) || character == '_';
        }

        /**
         * Skips whitespace first, unlike match, which compares only the character at index.
         */
        private void expect(char expected) {
            skipWhitespace();
            if (!match(expected)) {
                throw error("Expected '" + expected + "'");
            }
        }

        /**
         * Callers skip whitespace first because this compares the raw character. At the end of the
         * input it sees '\0' and returns false.
         */
        private boolean match(char expected) {
            if (currentChar() != expected) {
                return false;
            }
            index++;
            return true;
        }

        private void skipWhitespace() {
            while (!isAtEnd() && Character.isWhitespace(currentChar())) {
                index++;
            }
        }

        private boolean isAtEnd() {
            return index >= input.length();
        }

        /**
         * Returns '\0' past the end, so match, isNumberStart and parsePrimary can look ahead
         * without a bounds test of their own.
         */
        private char currentChar() {
            return isAtEnd() ? '\0' : input.charAt(index);
        }

        /**
         * The exception is returned, not thrown, so callers write throw error(...). getExpression
         * catches it as a RuntimeException.
         */
        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " at position " + index);
        }
    }
}
