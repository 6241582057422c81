/*
 * Holds the state of one running script: per-command operand tables, the command pointer current,
 * labels, local variables and a stack of block-scope variable lists. Operands are looked up at
 * index current, so current must point at the command before the argument accessors are called.
 * Integer operands at or above varBase are variable references rather than constants, which
 * resolveArg decodes across the locals and then the current block.
 */
package script;

import game.script.value.Label;
import script.value.Variable;
import app.rpg2.scene.actor.Actor;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * 脚本解释器
 */
public final class ScriptInterpreter {

    /**
     * 0x100000 is 1048576; smaller operands, negatives included, are literal constants.
     */
    private static int varBase = 0x100000;
    public boolean skipping;
    public long waitFrames;
    public int line;
    /**
     * Indexed first by command, then by operand position.
     */
    public int[][] intArgs;
    public String[][] stringArgs;
    public int current;
    public short[] commands;
    public Vector block; // block变量数组
    public Stack blockStack; // 块变量堆栈
    public String name; // 名称
    public Hashtable labels; // 标号哈希表
    public Vector variables; // 局部变量数组
    public boolean finished; // 是否已经结束
    public boolean paused; // 是否暂停
    public boolean waiting; // 等待特定事件
    public boolean autoMode; // 是否自动运行。
    public Actor host; // 宿主

    public ScriptInterpreter(Actor a) {
        variables = new Vector();
        block = new Vector();
        blockStack = new Stack();
        labels = new Hashtable();
        host = a;
    }

    // 找到索引i(从0开始)对应的操作数，若它是变量，则返回这个变量的值，否则返回常数
    public final int resolveArg(int i) {
        // Indexes below variables.size() pick locals and higher ones continue into block. Example:
        // with 3 locals, operand 0x100004 gives index 4, which is block element 1.
        int r = intArgs[current][i];
        if (r >= varBase) {
            // 需要特殊处理
            int varIndex = r - varBase;
            if (varIndex < variables.size())
                r = ((Variable) variables.elementAt(varIndex)).getValue();
            else {
                r = ((Variable) block.elementAt(varIndex - variables.size())).getValue();
            }
        }
        return r;
    }

    // 在block变量中找到变量名为name的变量，如果找到，则返回这个变量，否则返回null
    public final Variable findVariable(String name) {
        // Only the current block is searched, not the locals or outer blocks on blockStack; the
        // first match wins.
        for (int i = 0; i < block.size(); i++) {
            Variable var = (Variable) block.elementAt(i);
            if (var.name.equals(name))
                return var;
        }
        return null;
    }

    // 选择main标号
    public final void selectMain() {
        Label l = (Label) labels.get("main");
        // Without a main label, execution starts at command 0.
        if (l == null) {
            current = 0;
            return;
        }
        current = l.index;
    }

    public final void pushBlock() {
        // The outer block waits on blockStack until popBlock restores it, so the two calls must
        // pair.
        blockStack.addElement(block);
        block = new Vector();
    }

    public final boolean hasFlag(int arg) {
        // Tests the raw operand, not resolveArg, so a variable reference always counts as set.
        return intArgs[current][arg] != 0;
    }

    public final String stringArg(int arg) {
        return stringArgs[current][arg];
    }

    public final void popBlock() {
        // The inner block is emptied before the outer one returns; popping with no matching
        // pushBlock throws EmptyStackException.
        block.removeAllElements();
        block = (Vector) blockStack.pop();
    }

    /**
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        // 显示命令信息
        StringBuffer sb = new StringBuffer();
        sb.append("参数：");
        // Raw operands are shown, so variable references appear as encoded numbers at or above
        // varBase.
        for (int i = 0; i < intArgs[current].length; i++) {
            sb.append(intArgs[current][i]).append(" ");
        }
        for (int i = 0; i < stringArgs[current].length; i++) {
            sb.append('\"').append(stringArgs[current][i]).append("\"").append(" ");
        }
        return sb.toString();
    }

}
