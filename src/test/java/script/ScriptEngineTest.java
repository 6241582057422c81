/*
 * Tests ScriptInterpreter, built with a null argument and driven through its fields: argument and
 * variable lookup across scopes, special variable names and the starting command.
 */
package script;

import static org.junit.Assert.assertEquals;

import app.rpg2.GameState;

import com.nordanex.GameTestRunner;

import game.script.value.Label;

import org.junit.Test;
import org.junit.runner.RunWith;

import script.value.Variable;

@RunWith(GameTestRunner.class)
public class ScriptEngineTest {

    @Test
    public void argumentsReadLocalsThenTheBlockAndSpecialNamesWriteThrough() {
        ScriptInterpreter si = new ScriptInterpreter(null);
        // Arguments from 0x100000 up are read as variable references counted across the locals,
        // then the block: 0x100001 gives b's 20, 0x100002 gives c's 30 from the block, and 7 is a
        // plain value.
        si.intArgs = new int[][] { { 7, 0x100000, 0x100001, 0x100002 } };
        si.variables.addElement(new Variable("a", 10));
        si.variables.addElement(new Variable("b", 20));
        si.pushBlock();
        si.block.addElement(new Variable("c", 30));
        assertEquals(7, si.resolveArg(0));
        assertEquals(10, si.resolveArg(1));
        assertEquals(20, si.resolveArg(2));
        assertEquals(30, si.resolveArg(3));
        assertEquals("c", si.findVariable("c").name);
        si.popBlock();
        assertEquals(null, si.findVariable("c"));
        assertEquals(0, si.block.size());

        // A variable named money writes through to GameState.comboCount and reads it back, and one
        // named zero reads 0 despite its initial 9.
        Variable money = new Variable("money", 0);
        money.setValue(500);
        assertEquals(500, GameState.comboCount);
        GameState.comboCount = 80;
        assertEquals(80, money.getValue());
        Variable zero = new Variable("zero", 9);
        assertEquals(0, zero.getValue());
    }

    @Test
    public void aScriptStartsAtMainOrElseAtCommandZero() {
        ScriptInterpreter si = new ScriptInterpreter(null);
        si.current = 5;
        si.selectMain();
        assertEquals(0, si.current);
        si.labels.put("main", new Label(3));
        si.selectMain();
        assertEquals(3, si.current);
    }
}
